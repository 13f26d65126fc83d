/*
 * Loads a Wavefront OBJ resource into two OpenGL buffers of unindexed triangles, one for positions
 * and one for texture coordinates. Each usemtl line starts a new ModelPart, and the material name
 * is used as its texture file. The constructor creates buffers, so it needs a current GL context.
 * draw binds both buffers and issues one glDrawArrays per part.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lenz.htw.ai4g.FollowCamera;

public class ObjModel
{
	protected List parts = new ArrayList();
	protected int vertexBuffer;
	protected int texCoordBuffer;

	public ObjModel(String name) throws IOException
	{
		// Names starting with '/' are absolute resource paths; all others resolve under
		// /res/models/.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(name.startsWith("/") ? name : "/res/models/" + name)))) {
			List v = new ArrayList();
			List t = new ArrayList();
			List tv = new ArrayList();
			List tt = new ArrayList();
			String texName = null;
			int firstVertex = 0;
			int polyCount = 0;

			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Comment, object and group lines and lines shorter than two characters are
				// skipped; other keywords such as normals match no branch below and are ignored.
				if (line.length() >= 2 && line.charAt(0) != '#' && !line.startsWith("o ") && !line.startsWith("g ")) {
					if (line.startsWith("usemtl ")) {
						// A new material closes the previous part; the first usemtl has no part to
						// close.
						if (texName != null) {
							parts.add(new ModelPart(texName, firstVertex, polyCount));
						}

						texName = line.split("\\s")[1];
						// The next part starts after the triangles already emitted, e.g. 4
						// triangles from vertex 0 put it at vertex 12.
						firstVertex += polyCount * 3;
						polyCount = 0;
					} else if (line.startsWith("v ")) {
						String[] tokens = line.split("\\s");
						v.add(Float.parseFloat(tokens[1]));
						v.add(Float.parseFloat(tokens[2]));
						v.add(Float.parseFloat(tokens[3]));
					} else if (line.startsWith("vt ")) {
						String[] tokens = line.split("\\s");
						t.add(Float.parseFloat(tokens[1]));
						// Flips v so that texture rows count from the top edge of the image.
						t.add(1.0F - Float.parseFloat(tokens[2]));
					} else if (line.startsWith("f ")) {
						String[] tokens = line.split("\\s");

						for (int i = 1; i <= 3; i++) {
							addVertex(v, tv, t, tt, tokens[i]);
						}

						polyCount++;

						// faces with more than three vertices are split into a triangle fan
						for (int i = 0; i < tokens.length - 4; i++) {
							addVertex(v, tv, t, tt, tokens[4 + i]);
							// For a quad, the extra triangle is stored as (v3, v0, v2).
							addVertex(v, tv, t, tt, tokens[1]);
							addVertex(v, tv, t, tt, tokens[3 + i]);
							polyCount++;
						}
					}
				}
			}

			// Closes the last part at end of file; with no usemtl line, texName stays null and
			// ModelPart loads "null.png".
			parts.add(new ModelPart(texName, firstVertex, polyCount));
			vertexBuffer = glGenBuffers();
			glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
			glBufferData(GL_ARRAY_BUFFER, FollowCamera.toFloatBuffer(tv), GL_STATIC_DRAW);
			texCoordBuffer = glGenBuffers();
			glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffer);
			glBufferData(GL_ARRAY_BUFFER, FollowCamera.toFloatBuffer(tt), GL_STATIC_DRAW);
		}
	}

	/**
	 * Appends the position and texture coordinate that one face corner indexes, so a corner shared
	 * by several faces is copied each time. A corner without a texture index throws.
	 */
	private static void addVertex(List v, List tv, List t, List tt, String token)
	{
		String[] tokens = token.split("/");
		int vIdx = Integer.parseInt(tokens[0]) - 1;
		tv.add(v.get(vIdx * 3));
		tv.add(v.get(vIdx * 3 + 1));
		tv.add(v.get(vIdx * 3 + 2));
		int tIdx = Integer.parseInt(tokens[1]);

		// A negative index counts back from the pairs read so far, e.g. -1 with 5 pairs gives 4,
		// the last pair; a positive index is 1-based.
		if (tIdx < 0) {
			tIdx += t.size() / 2;
		} else {
			tIdx--;
		}

		// Each coordinate pair takes two list entries, so pair k starts at 2k.
		tt.add(t.get(tIdx << 1));
		tt.add(t.get((tIdx << 1) + 1));
	}

	public final void draw()
	{
		glEnableClientState(GL_VERTEX_ARRAY);
		glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
		glVertexPointer(3, GL_FLOAT, 0, 0);
		glEnableClientState(GL_TEXTURE_COORD_ARRAY);
		glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffer);
		glTexCoordPointer(2, GL_FLOAT, 0, 0);

		// Parts are drawn in file order, each binding its own texture before drawing its range.
		for (ModelPart part : (List<ModelPart>) parts) {
			glBindTexture(GL_TEXTURE_2D, part.texture.getId());
			glDrawArrays(GL_TRIANGLES, part.firstVertex, part.vertexCount);
		}
	}
}
