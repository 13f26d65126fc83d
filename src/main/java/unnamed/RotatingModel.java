/*
 * Draws an OBJ model through its first three parts, each with its own texture, and can swap the
 * first part's texture for a single call. Two quarters of the second part are spun about the z
 * axis around pivots at x = -0.53042 and x = 0.53042, y = 0.46108.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;

import java.io.IOException;

public final class RotatingModel extends ObjModel {
    /**
     * Field initializers run after super returns, so parts is already loaded; this keeps the first
     * part's loaded texture so it can be restored after each draw.
     */
    private Texture savedTexture = ((ModelPart) parts.get(0)).texture;

    public RotatingModel(String name) throws IOException {
        super(name);
    }

    public final void drawSpinning(float angle, Texture texture) {
        // A non-null texture replaces the first part's texture for this call only; the saved one
        // is put back at the end.
        if (texture != null) {
            ((ModelPart) parts.get(0)).texture = texture;
        }

        glEnableClientState(GL_VERTEX_ARRAY);
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glVertexPointer(3, GL_FLOAT, 0, 0);
        glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffer);
        glTexCoordPointer(2, GL_FLOAT, 0, 0);
        ModelPart tailFlag = (ModelPart) parts.get(0);
        glBindTexture(GL_TEXTURE_2D, tailFlag.texture.getId());
        glDrawArrays(GL_TRIANGLES, tailFlag.firstVertex, tailFlag.vertexCount);
        ModelPart wheels = (ModelPart) parts.get(1);
        glBindTexture(GL_TEXTURE_2D, wheels.texture.getId());
        glPushMatrix();
        // Translating, rotating and translating back rotates about the pivot instead of the
        // origin.
        glTranslatef(-0.53042f, 0.46108f, 0);
        glRotatef(angle, 0, 0, 1);
        glTranslatef(0.53042f, -0.46108f, 0);
        // The second part is split by vertex count: the first quarter turns about the left pivot,
        // the second quarter about the right pivot, and the last half is drawn unrotated. For
        // example, 96 vertices give 24, 24 and 48, so the triangle count must divide by four.
        glDrawArrays(GL_TRIANGLES, wheels.firstVertex, wheels.vertexCount / 4);
        glPopMatrix();
        glPushMatrix();
        glTranslatef(0.53042f, 0.46108f, 0);
        glRotatef(angle, 0, 0, 1);
        glTranslatef(-0.53042f, -0.46108f, 0);
        glDrawArrays(GL_TRIANGLES, wheels.firstVertex + wheels.vertexCount / 4, wheels.vertexCount / 4);
        glPopMatrix();
        glDrawArrays(GL_TRIANGLES, wheels.firstVertex + wheels.vertexCount / 2, wheels.vertexCount / 2);
        ModelPart body = (ModelPart) parts.get(2);
        glBindTexture(GL_TEXTURE_2D, body.texture.getId());
        glDrawArrays(GL_TRIANGLES, body.firstVertex, body.vertexCount);
        ((ModelPart) parts.get(0)).texture = savedTexture;
    }
}
