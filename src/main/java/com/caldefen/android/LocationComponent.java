package com.caldefen.android;

/**
 * The core's hold on the location part: the tracker that ScheduleChecker built from the
 * configuration.
 */
final class LocationComponent {
    final LocationTracker tracker;

    LocationComponent(LocationTracker tracker) {
        this.tracker = tracker;
    }
}
