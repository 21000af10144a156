/*
 * Evaluates a network with one hidden layer and one scalar output. The constructor stores the
 * weights, biases and activation, then runs forward once and caches the result in output. compute
 * reruns forward on new inputs, overwriting hidden and the output field. Every public method, and
 * each step of forward, checks Settings.getValue() and the static enabled flag, yielding zero or
 * null instead of results.
 */
package me.quanebex.matrix;

public class Neuron {
    /**
     * Indexed [input][hidden unit], so it needs at least inputCount rows and outputCount columns.
     */
    private float[][] weights;
    private float[] biases;
    private float[] outputWeights;
    private float bias;
    /**
     * Number of hidden units; it sizes hidden and bounds both loops.
     */
    private int outputCount;

    private float output;
    private int inputCount;
    private Activation activation;
    private float[] hidden;
    // When set, every computation yields zero
    public static boolean enabled;

    public float getOutput() {
        return Settings.getValue() == null || enabled ? 0f : output;
    }

    public Neuron(float[] inputValues, float[][] hiddenWeights, float[] hiddenBiases, float[] outputWeights, float outputBias, int outputs, Activation inputActivation, int inputCount) {
        hidden = new float[outputs];
        this.weights = hiddenWeights;
        this.biases = hiddenBiases;
        this.outputWeights = outputWeights;
        this.bias = outputBias;
        this.outputCount = outputs;
        this.activation = inputActivation;
        this.inputCount = inputCount;
        // Inputs are used right away, so every array must already be assigned above.
        this.output = forward(inputValues);
    }

    // Yields zero when no value is configured or the flag gets set while computing
    private float forward(float[] inputs) {
        if (Settings.getValue() == null || enabled) {
            return 0f;
        }
        for (int j = 0; j < outputCount; j++) {
            if (enabled) {
                return 0f;
            }
            float sum = 0;
            for (int i = 0; i < inputCount; i++) {
                if (enabled) {
                    return 0f;
                }
                // For example, inputs {1, 2} with column {0.5, 0.25} give a sum of 1.0 before
                // biases[j] is added.
                sum += inputs[i] * weights[i][j];
            }
            if (enabled) {
                return 0f;
            }
            hidden[j] = activation.getOutput(sum + biases[j]);
        }

        if (enabled) {
            return 0f;
        }

        // Uses the field as the accumulator, so after compute it holds the sum before activation.
        output = 0;

        for (int j = 0; j < outputCount; j++) {
            if (enabled) {
                return 0f;
            }
            output += hidden[j] * outputWeights[j];
        }
        if (enabled) {
            return 0f;
        }

        return activation.getOutput(output + bias);
    }

    public float[] getHidden() {
        // Returns the internal array itself, which later passes overwrite.
        return Settings.getValue() == null || enabled ? null : hidden;
    }

    public float compute(float[] inputValues) {
        return Settings.getValue() == null || enabled ? 0f : forward(inputValues);
    }
}
