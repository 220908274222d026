// Stand-in for the metaio AR SDK's IGeometry (com.metaio.sdk): a 3D object the renderer shows; this
// app loads none and only names the type.
package com.metaio.sdk.jni;

public class IGeometry {
}
