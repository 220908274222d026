/*
 * Copies vertex floats once into a direct buffer in native byte order. Each draw then points a
 * shader attribute at part of that buffer, so several attributes can share one interleaved array.
 */
package com.velverio.mapdemo.em.gl.data;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex floats held in a direct, native-order buffer for glVertexAttribPointer.
 */
public class VertexArray {
	private static final int BYTES_PER_FLOAT = 4;
	private final FloatBuffer _floatBuffer;

	public VertexArray(float[] vertexData) {
		_floatBuffer = ByteBuffer.allocateDirect(vertexData.length * BYTES_PER_FLOAT)
				.order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
	}

	/**
	 * dataOffset counts floats; stride counts bytes (0 = tightly packed).
	 */
	public void setVertexAttributePointer(int dataOffset, int attributeLocation,
			int componentCount, int stride) {
		// The buffer overload of glVertexAttribPointer starts reading at the buffer's position, so
		// the offset is set first and the position is reset to 0 afterwards.
		_floatBuffer.position(dataOffset);
		GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
				false, stride, _floatBuffer);
		GLES20.glEnableVertexAttribArray(attributeLocation);
		_floatBuffer.position(0);
	}
}
