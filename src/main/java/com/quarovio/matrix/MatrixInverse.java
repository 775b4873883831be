package com.quarovio.matrix;

/**
 * Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting.
 */
public final class MatrixInverse {

    private MatrixInverse() {
    }

    /**
     * Returns the inverse of a square matrix; the given matrix is not changed. A singular matrix
     * gives infinite or NaN elements.
     *
     * @param matrix square matrix (n x n)
     * @return the inverse matrix (n x n)
     */
    public static double[][] inverse(double[][] matrix) {
        int n = matrix.length;
        // augmented matrix [A | I]
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(matrix[i], 0, a[i], 0, n);
            a[i][n + i] = 1.0;
        }

        for (int col = 0; col < n; col++) {
            // row with the largest pivot
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] temp = a[col];
            a[col] = a[pivot];
            a[pivot] = temp;

            double p = a[col][col];
            for (int j = 0; j < 2 * n; j++) {
                a[col][j] /= p;
            }
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double factor = a[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        a[row][j] -= factor * a[col][j];
                    }
                }
            }
        }

        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], n, inv[i], 0, n);
        }
        return inv;
    }
}
