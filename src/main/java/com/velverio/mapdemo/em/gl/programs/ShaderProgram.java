/*
 * Reading, compiling and linking run in that order from the constructor, so a subclass can only be
 * built where a GL context is current. Each step reports failure as a 0 handle and logs the
 * compiler or linker message. _link checks both shader handles before it creates a program, so one
 * bad shader skips linking altogether. Subclasses build their uniform and attribute accessors on
 * the handle in _program.
 */
package com.velverio.mapdemo.em.gl.programs;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles and links a vertex and a fragment shader read from raw text resources and leaves the
 * program in use, since subclasses set uniforms without a separate use call. _program is 0 when
 * either shader fails to compile or the link fails.
 */
public abstract class ShaderProgram {
	private static final String TAG = "ShaderProgram";
	protected final int _program;

	protected ShaderProgram(Context context, int vertexShaderResourceId,
			int fragmentShaderResourceId) {
		int vs = _compile(GLES20.GL_VERTEX_SHADER, _readRaw(context, vertexShaderResourceId));
		int fs = _compile(GLES20.GL_FRAGMENT_SHADER, _readRaw(context, fragmentShaderResourceId));
		_program = _link(vs, fs);
	}

	public abstract void setMatrix(float[] matrix);

	public abstract void setColor(float a, float r, float g, float b);

	public abstract int getPositionAttributeLocation();

	/**
	 * Reads in 1024-byte chunks until read reports the end of the stream, then decodes the
	 * collected bytes as UTF-8; an I/O failure becomes an unchecked exception that names the
	 * resource id.
	 */
	private static String _readRaw(Context context, int resourceId) {
		InputStream in = context.getResources().openRawResource(resourceId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("shader resource " + resourceId, e);
		}
	}

	private static int _compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A zero status means the compile failed; the info log is read while the handle is still
		// valid, then the shader is deleted and 0 is returned.
		if (status[0] == 0) {
			Log.w(TAG, GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static int _link(int vertexShader, int fragmentShader) {
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.w(TAG, GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		// Only a program that linked is made current.
		GLES20.glUseProgram(program);
		return program;
	}
}
