package com.caldefen.android;

import java.util.List;

/**
 * A threat check: each call runs it and returns the ThreatSignatures it found (empty when none).
 */
interface ArtifactSource {
    List detectThreats();
}
