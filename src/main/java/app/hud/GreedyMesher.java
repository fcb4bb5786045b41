/*
 * Turns a width-by-height boolean mask into a triangle mesh for a slab one cellSize thick, centred
 * on z = 0. Filled cells on the front and back faces are merged greedily into large rectangles.
 * Exposed side edges are merged into runs along each column and each row. X and y are measured in
 * cell units, with rows running toward negative y, and cellSize only sets the depth. The method
 * returns null when nothing is filled.
 */
package app.hud;

public final class GreedyMesher {

	public static TriangleMesh buildGreedyMesh(boolean[] faces, int width, int height,
			float cellSize) {
		// A mask longer than width*height is accepted, and only its first width*height entries are
		// read.
		if (faces.length < width * height)
			throw new IllegalArgumentException("маска короче сетки");

		TriangleMesh.Builder builder = new TriangleMesh.Builder();
		float halfSize = cellSize * 0.5f;
		float negHalfSize = -halfSize;
		// Marks cells already covered by an emitted rectangle, so each filled cell lands in
		// exactly one front and back rectangle.
		boolean[] visited = new boolean[width * height];

		// Front and back faces: merge filled cells into maximal rectangles
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int index = row * width + column;
				if (!faces[index] || visited[index])
					continue;

				// rowEnd becomes the exclusive end column of the horizontal run of unvisited
				// filled cells starting at this cell.
				int rowEnd;
				for (rowEnd = column + 1; rowEnd < width; rowEnd++) {
					int nextIndex = row * width + rowEnd;
					if (!faces[nextIndex] || visited[nextIndex])
						break;
				}

				// columnEnd becomes the exclusive end row, growing downward only while every cell
				// in the column span is filled and unvisited; a fully filled 2x2 mask yields one
				// rectangle.
				int columnEnd;
				label:
				for (columnEnd = row + 1; columnEnd < height; columnEnd++) {
					for (int x = column; x < rowEnd; x++) {
						int nextIndex = columnEnd * width + x;
						if (!faces[nextIndex] || visited[nextIndex])
							break label;
					}
				}

				for (int y = row; y < columnEnd; y++) {
					for (int x = column; x < rowEnd; x++)
						visited[y * width + x] = true;
				}

				float minX = column;
				float maxX = rowEnd;
				// Rows map downward, so row r spans y from -(r+1) to -r.
				float minY = -columnEnd;
				float maxY = -row;
				builder.addQuad(minX, minY, halfSize, maxX, minY, halfSize, maxX, maxY, halfSize,
						minX, maxY, halfSize, 0.0f, 0.0f, 1.0f);
				builder.addQuad(minX, minY, negHalfSize, maxX, minY, negHalfSize, maxX, maxY,
						negHalfSize, minX, maxY, negHalfSize, 0.0f, 0.0f, -1.0f);
			}
		}

		// Left and right side faces, merged along each column
		for (int column = 0; column < width; column++) {
			// side -1 checks the left neighbour and +1 the right, and the face sits at x = column
			// or column + 1.
			for (int side = -1; side <= 1; side += 2) {
				int start = 0;
				while (start < height) {
					if (!isExposedFace(faces, width, height, column, start, side, 0)) {
						start++;
						continue;
					}

					int end = start + 1;
					while (end < height && isExposedFace(faces, width, height, column, end, side, 0))
						end++;

					float x = side < 0 ? column : column + 1;
					float minY = -end;
					float maxY = -start;
					builder.addQuad(x, minY, negHalfSize, x, maxY, negHalfSize, x, maxY, halfSize, x,
							minY, halfSize, side, 0.0f, 0.0f);
					start = end;
				}
			}
		}

		// Top and bottom side faces, merged along each row
		for (int row = 0; row < height; row++) {
			for (int side = -1; side <= 1; side += 2) {
				int start = 0;
				while (start < width) {
					if (!isExposedFace(faces, width, height, start, row, 0, side)) {
						start++;
						continue;
					}

					int end = start + 1;
					while (end < width && isExposedFace(faces, width, height, end, row, 0, side))
						end++;

					// side -1 looks at the row above and places the face at y = -row with normal
					// +y; side +1 uses y = -(row+1) with normal -y.
					float y = side < 0 ? -row : -(row + 1);
					float minX = start;
					float maxX = end;
					builder.addQuad(minX, y, negHalfSize, maxX, y, negHalfSize, maxX, y, halfSize,
							minX, y, halfSize, 0.0f, -side, 0.0f);
					start = end;
				}
			}
		}

		return builder.getTriangleCount() == 0 ? null : builder.build();
	}

	private GreedyMesher() {}

	// A filled cell whose neighbour in the given direction is empty or outside the grid
	private static boolean isExposedFace(boolean[] faces, int width, int height, int x, int y, int dx,
			int dy) {
		// A cell outside the mask counts as empty, so edge cells always expose their outer face.
		if (!faces[y * width + x])
			return false;

		int nextX = x + dx;
		int nextY = y + dy;
		return nextX < 0 || nextY < 0 || nextX >= width || nextY >= height
				|| !faces[nextY * width + nextX];
	}
}
