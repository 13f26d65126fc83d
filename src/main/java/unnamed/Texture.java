/*
 * Loads a PNG resource into a new OpenGL texture object and uploads one or more mipmap levels from
 * it. Each level is built from the image downscaled for the level before. The texture stays bound
 * to GL_TEXTURE_2D after construction, and getId gives its handle for later binding. Loading needs
 * a current OpenGL context, because the constructor calls GL functions directly.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

/**
 * An OpenGL texture loaded from a PNG resource.
 */
public final class Texture
{
	/**
	 * Handle returned by glGenTextures; only the constructor sets it.
	 */
	private int id;

	public Texture(String name)
	{
		this(name, 1);
	}

	/**
	 * Names starting with "/" are resource paths as given; other names lie under /res/textures/.
	 * Builds the given number of mipmap levels, each half the size of the one before.
	 */
	public Texture(String name, int levels)
	{
		BufferedImage image;
		// ImageIO.read throws IllegalArgumentException when given null, so a missing resource ends
		// up in the RuntimeException below and not as a null image.
		try (InputStream in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/res/textures/" + name)) {
			image = ImageIO.read(in);
		} catch (IOException | IllegalArgumentException e) {
			throw new RuntimeException("Unable to load texture: " + name, e);
		}

		id = glGenTextures();
		glBindTexture(GL_TEXTURE_2D, id);
		// Caps sampling at the last level actually uploaded; with levels 1 this is 0, so the
		// texture is complete with only the base image.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, levels - 1);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, levels > 1 ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		for (int level = 0; level < levels; level++) {
			int w = image.getWidth(), h = image.getHeight();
			ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int argb = image.getRGB(x, y);
					// Reorders each ARGB int into the R, G, B, A byte order that GL_RGBA expects;
					// the byte cast keeps the low 8 bits of each shift.
					pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
				}
			}
			pixels.flip();
			glTexImage2D(GL_TEXTURE_2D, level, GL_RGBA8, w, h, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);

			// Halves each side but never below 1; a 64x32 image with 3 levels gives 64x32, 32x16
			// and 16x8.
			BufferedImage half = new BufferedImage(Math.max(1, w / 2), Math.max(1, h / 2), BufferedImage.TYPE_INT_ARGB);
			half.createGraphics().drawImage(image, 0, 0, half.getWidth(), half.getHeight(), null);
			image = half;
		}
	}

	public final int getId()
	{
		return id;
	}
}
