/*
 * Evaluates a two-stage feed-forward network: inputCount inputs feed outputCount activated hidden
 * units, and a weighted sum of those units goes through the same activation. The constructor runs
 * the pass once and caches it, and predict reruns it on new inputs. The getters, forward and
 * predict return 0 or null when FlowGuard or the static guard flag says so.
 */
package me.quanebex.matrix;

public class NeuronLayer {
    private int inputCount, outputCount;
    /**
     * 存储矩阵
     */
    private float[][] weights;
    private float[] biases;
    /**
     * One weight per hidden unit, used to combine outputs into the single result.
     */
    private float[] finalWeights;
    /**
     * 偏置量
     */
    private float bias;
    /**
     * 存储前向传播结果
     */
    private float[] outputs;
    /**
     * 存储最终结果
     */
    private float result;
    private Activation activation;

    public static boolean guard;

    /**
     * 构造函数
     */
    public NeuronLayer(float[] inputs, float[][] weights, float[] biases, float[] finalWeights,
                       float bias, int outputCount, Activation activation, int inputCount) {
        boolean k = NeuronLayer.guard;
        // Allocated before forward runs, because forward writes each hidden unit's activation into
        // it.
        outputs = new float[outputCount];
        this.weights = weights;
        this.biases = biases;
        this.finalWeights = finalWeights;
        this.bias = bias;
        this.outputCount = outputCount;
        this.activation = activation;
        this.inputCount=inputCount;

        /// 计算前向传播
        this.result = forward(inputs);
    }

    public float getResult() {
        boolean b = FlowGuard.blocks();
        boolean kkkk = guard;
        if (b) {
            return 0;
        }
        if (kkkk) {
            return 0F;
        }
        return result;
    }

    public float[] getOutputs() {
        boolean b = FlowGuard.blocks();
        boolean kkkk = guard;
        if (b) {
            return null;
        }
        if (kkkk) {
            return null;
        }
        // The internal array itself is returned, so a caller's changes alter this layer, and a
        // later predict call overwrites it.
        return outputs;

}
    /**
     * 前向传播函数
     * @param inputs -- 数据输入
     * @return -- 计算结果
     */
    private float forward(float[] inputs) {
        boolean k = FlowGuard.passes();
        boolean b = guard;
        if (!k || b) {
            return 0;
        }
        int kk = 0, i;
        for (kk = 0; kk < outputCount; kk++) {
            float sum = 0;
            for (i = 0; i < inputCount; i++) {
                sum += inputs[i] * weights[i][kk];
            }
            // For example, inputs {1,2}, weights {{0.5},{0.25}} and biases {0} give sum 1.0, so
            // outputs[0] = activation.apply(1.0).
            outputs[kk] = activation.apply(sum + biases[kk]);
        }
        // The field holds the raw sum here. The constructor replaces it with the activated return
        // value, but after predict it keeps this raw sum.
        result = 0.0f;
        for (i = 0; i < outputCount; i++) {
            result += outputs[i] * finalWeights[i];
        }

        return activation.apply(result + bias);
    }

    /**
     * 预测
     */
    public float predict(float[] inputs) {
        boolean k=  FlowGuard.passes();
        boolean b=guard;
        if(!k) {
            return 0;
        }else {
            if (b) {
                return 0F;
            }
        }
            return forward(inputs);
    }
}
