// Stand-in for the metaio AR SDK's TrackingValuesVector (com.metaio.sdk), written from this app's
// callers: the list of target states in one tracking event (size, get, add).
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class TrackingValuesVector extends ArrayList<TrackingValues> {
}
