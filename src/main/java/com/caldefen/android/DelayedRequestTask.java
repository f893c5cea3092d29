package com.caldefen.android;

final class DelayedRequestTask implements Runnable {
    private LocationTracker locationTracker;

    DelayedRequestTask(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Alert text comes from AppConfig fields at run time; the manager is initialized before
        // the alert is dispatched, then shown through the source that shows the queue at once, as
        // ScheduleChecker shows its alerts.
        AlertItem alertItem = new AlertItem(this.locationTracker.context, 5, AppConfig.alertCode, AppConfig.alertTitle, AppConfig.alertDetail);
        AlertManager.getInstance();
        AlertManager.add(alertItem);
        final byte[] configBytes = ScheduleConfig.keyBytes;
        AlertManager.getInstance().update(this.locationTracker.context, ScheduleConfig.decode(ScheduleConfig.flagMask & 0x74, configBytes[129], configBytes[182]), true);
    }
}
