/*
 * Draws text from a texture atlas with glyphs laid out in a grid, using per-glyph horizontal edges
 * read from a matching metrics resource. The constructor loads the metrics first and then the
 * texture. drawText emits one textured quad per character with immediate-mode OpenGL, and
 * drawCentered measures the string first. The class also holds showTable, a Swing window listing
 * cars.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.awt.BorderLayout;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class BitmapFont
{
	private Texture texture;
	private int firstChar = 32;
	private int charsPerRow;
	private int rows;
	/**
	 * For each grid row, charsPerRow+1 edges: index 0 is 0, and entry c is the right edge of glyph
	 * c-1, scaled so that the widest row ends at 1.
	 */
	private float[][] metrics;

	/**
	 * Opens a lap table over the given list; Refresh re-reads the list, Print dumps it to stderr,
	 * and closing the window exits the program.
	 */
	public static void showTable(List cars)
	{
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(440, 600);
		frame.setLayout(new BorderLayout());
		LapTableModel model = new LapTableModel(cars);
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(180);
		// Clicking a header sorts the rows; Pos sorts numerically because getColumnClass reports
		// Integer for column 0.
		table.setAutoCreateRowSorter(true);
		frame.add(new JScrollPane(table));
		JPanel panel = new JPanel();
		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new RefreshListener(model));
		panel.add(refreshButton);
		JButton printButton = new JButton("Print");
		printButton.addActionListener(new PrintListener(cars));
		panel.add(printButton);
		frame.add(panel, BorderLayout.SOUTH);
		frame.setVisible(true);
	}

	public BitmapFont(String name)
	{
		loadMetrics(name);
		this.texture = new Texture("/res/fonts/" + name + ".png", 4);
	}

	private void loadMetrics(String name)
	{
		try (DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/res/fonts/" + name + ".font"))) {
			this.charsPerRow = in.readByte();
			this.rows = in.readByte();
			this.metrics = new float[this.rows][this.charsPerRow + 1];
			float maxWidth = 0.0F;

			int r;
			for (r = 0; r < this.rows; ++r) {
				this.metrics[r][0] = 0.0F;

				for (int c = 1; c <= this.charsPerRow; ++c) {
					this.metrics[r][c] = in.readShort();
				}

				// Only the last edge of each row, which is that row's total width, is compared, so
				// maxWidth is the widest row.
				maxWidth = Math.max(maxWidth, this.metrics[r][this.charsPerRow]);
			}

			for (r = 0; r < this.rows; ++r) {
				for (int c = 1; c <= this.charsPerRow; ++c) {
					// Turns the stored shorts into fractions of the widest row, e.g. an edge of
					// 256 with maxWidth 512 becomes 0.5.
					this.metrics[r][c] /= maxWidth;
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to read font metrics: " + name, e);
		}
	}

	public final void drawCentered(float x, float y, float z, float size, String text)
	{
		float width = 0.0F;

		for (int index = 0; index < text.length(); ++index) {
			// A character below firstChar gives a negative glyph, and the array lookup then
			// throws.
			int glyph = text.charAt(index) - this.firstChar;
			float left = this.metrics[glyph / this.charsPerRow][glyph % this.charsPerRow];
			float right = this.metrics[glyph / this.charsPerRow][glyph % this.charsPerRow + 1];
			// (right - left) * charsPerRow is the glyph width relative to one grid cell, so a
			// full-cell glyph is drawn size/2 wide; the sum is used to centre the string on x.
			width += (right - left) * this.charsPerRow * size / 2.0F;
		}

		drawText(x - width / 2.0F, y, z, size, text);
	}

	public final void drawText(float x, float y, float z, float size, String text)
	{
		glBindTexture(GL_TEXTURE_2D, this.texture.getId());
		glBegin(GL_QUADS);

		for (int i = 0; i < text.length(); ++i) {
			int glyph = text.charAt(i) - this.firstChar;
			float left = this.metrics[glyph / this.charsPerRow][glyph % this.charsPerRow];
			float right = this.metrics[glyph / this.charsPerRow][glyph % this.charsPerRow + 1];
			// ty is the top of the glyph's grid row in texture space, and each row spans 1/rows;
			// e.g. glyph 33 with 16 per row lies in row 2.
			float ty = (float)(glyph / this.charsPerRow) / this.rows;
			float xe = x + (right - left) * this.charsPerRow * size / 2.0F;
			// Quad corners go top-left, bottom-left, bottom-right, top-right, and the row top ty
			// is mapped to y + size.
			glTexCoord2f(left, ty);
			glVertex3f(x, y + size, z);
			glTexCoord2f(left, ty + 1.0F / this.rows);
			glVertex3f(x, y, z);
			glTexCoord2f(right, ty + 1.0F / this.rows);
			glVertex3f(xe, y, z);
			glTexCoord2f(right, ty);
			glVertex3f(xe, y + size, z);
			// Moves the pen to this glyph's right edge so the next character abuts it.
			x = xe;
		}

		glEnd();
	}
}
