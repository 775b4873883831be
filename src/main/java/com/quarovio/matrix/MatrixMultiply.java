package com.quarovio.matrix;

/**
 * Product of a matrix and a vector.
 */
public final class MatrixMultiply {

    private MatrixMultiply() {
    }

    /**
     * Returns m · v.
     *
     * @param m matrix (rows x n)
     * @param v vector (n)
     * @return vector (rows)
     */
    public static double[] multiply(double[][] m, double[] v) {
        double[] result = new double[m.length];
        for (int i = 0; i < m.length; i++) {
            double sum = 0.0;
            for (int j = 0; j < v.length; j++) {
                sum += m[i][j] * v[j];
            }
            result[i] = sum;
        }
        return result;
    }
}
