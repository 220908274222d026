package com.velverio.mapdemo.em.gl.programs;

import android.content.Context;
import android.opengl.GLES20;

import com.velverio.emei.R;

/**
 * Binds the simple vertex/fragment shader pair and looks up its locations once here, so the
 * per-draw setters do no name lookups.
 */
public class ColorShaderProgram extends ShaderProgram {
	// Uniform locations
	private final int _uMatrixLocation;
	private final int _uColorLocation;

	// Attribute locations
	private final int _aPositionLocation;

	public ColorShaderProgram(Context context) {
		super(context, R.raw.simple_vertex_shader,
				R.raw.simple_fragment_shader);

		// Retrieve uniform locations for the shader program.
		_uMatrixLocation = GLES20.glGetUniformLocation(_program, "u_Matrix");
		_uColorLocation = GLES20.glGetUniformLocation(_program, "u_Color");
		// Retrieve attribute locations for the shader program.
		_aPositionLocation = GLES20.glGetAttribLocation(_program, "a_Position");
	}

	public void setUniforms(float[] matrix, float a, float r, float g, float b) {
		// Pass the matrix into the shader program.
		GLES20.glUniformMatrix4fv(_uMatrixLocation, 1, false, matrix, 0);
		// Callers pass alpha first, but the shader's vec4 gets it last, in RGBA order.
		GLES20.glUniform4f(_uColorLocation, r, g, b, a);
	}
	
	@Override
	public void setMatrix(float[] matrix) {
		// Pass the matrix into the shader program.
		GLES20.glUniformMatrix4fv(_uMatrixLocation, 1, false, matrix, 0);
	}
	
	@Override
	public void setColor(float a, float r, float g, float b) {
		// Same reordering as setUniforms: the a argument becomes the vec4's fourth component.
		GLES20.glUniform4f(_uColorLocation, r, g, b, a);
	}

	@Override
	public int getPositionAttributeLocation() {
		return _aPositionLocation;
	}
}
