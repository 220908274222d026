/*
 * Holds the vertex buffer and draw commands that ObjectBuilder makes for an arrow of a given size.
 * bindData points the colour program's position attribute at that buffer; draw then sets each
 * command's colour and issues it.
 */
package com.velverio.mapdemo.em.gl.objects;

import com.velverio.mapdemo.em.gl.data.VertexArray;
import com.velverio.mapdemo.em.gl.programs.ColorShaderProgram;
import com.velverio.mapdemo.em.gl.programs.ShaderProgram;

import java.util.List;

public class Arrow {
	/**
	 * Each vertex has three floats, x, y and z, and the data is read from offset 0.
	 */
	private static final int POSITION_COMPONENT_COUNT = 3;
	
	private final VertexArray _vertexArray;
	private final List<ObjectBuilder.DrawCommand> _drawList;
	
	public Arrow(ShaderProgram program, float size) {
		ObjectBuilder.GenerateData generatedData = ObjectBuilder.createArrow(program, size);
		_vertexArray = new VertexArray(generatedData.vertexData);
		_drawList = generatedData.drawList;
	}
	
	public void bindData(ColorShaderProgram colorProgram) {
		_vertexArray.setVertexAttributePointer(0,
				colorProgram.getPositionAttributeLocation(),
				POSITION_COMPONENT_COUNT,
				0);
	}
	
	public void draw(float a, float r, float g, float b) {
		for(ObjectBuilder.DrawCommand dc : _drawList) {
			dc.drawColor(a, r, g, b);
			dc.draw();
		}
	}
}
