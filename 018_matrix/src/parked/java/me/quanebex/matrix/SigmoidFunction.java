package me.quanebex.matrix;

public class SigmoidFunction implements ActivationFunction{
    @Override
    public float sigmoid(float z) {
        return (float) (1/(1+Math.exp(-z)));
    }
}
