/*
 * Marks a contiguous run of triangles in a model's vertex buffer and the texture drawn on it, at
 * three vertices per triangle.
 */
package unnamed;

public final class ModelPart
{
	public Texture texture;
	public int firstVertex;
	public int vertexCount;

	ModelPart(String texName, int firstVertex, int polyCount)
	{
		this.firstVertex = firstVertex;
		this.vertexCount = polyCount * 3;
		this.texture = new Texture(texName + ".png", 5);
	}
}
