/*
 * Holds the vertex buffer and draw commands that ObjectBuilder makes for walls built from a list
 * of Graphic, a height and two widths. bindData links the colour program's position attribute to
 * the buffer, which draw needs before it runs every command.
 */
package com.velverio.mapdemo.em.gl.objects;

import com.velverio.map.core.Graphic;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.gl.data.VertexArray;
import com.velverio.mapdemo.em.gl.programs.ColorShaderProgram;
import com.velverio.mapdemo.em.gl.programs.ShaderProgram;

import java.util.List;

public class OBSWalls {
	private static final int POSITION_COMPONENT_COUNT = 3;
	
	private final VertexArray _vertexArray;
	private final List<ObjectBuilder.DrawCommand> _drawList;
	
	
	public OBSWalls(ShaderProgram shaderProgram, List<Graphic> obsList, float yHeight, float xWidth, float zWidth) {
		ObjectBuilder.GenerateData generatedData = ObjectBuilder.createOBS(shaderProgram, obsList, yHeight, xWidth, zWidth);
		_vertexArray = new VertexArray(generatedData.vertexData);
		_drawList = generatedData.drawList;
		LogManager.amLog("drawList size:" + _drawList.size());
	}
	
	public void bindData(ColorShaderProgram colorProgram) {
		_vertexArray.setVertexAttributePointer(0,
				colorProgram.getPositionAttributeLocation(),
				POSITION_COMPONENT_COUNT,
				0);
	}
	
	/**
	 * Every command is drawn with the same colour, which is set before each draw.
	 */
	public void draw(float a, float r, float g, float b) {
		for(ObjectBuilder.DrawCommand dc : _drawList) {
			dc.drawColor(a, r, g, b);
			dc.draw();
		}
	}
}
