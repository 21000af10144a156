package me.quanebex.matrix;

/**
 * 基础运行时异常
 */
public class MatrixRuntimeException extends RuntimeException {

}
