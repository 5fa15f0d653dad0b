/*
 * Decides which call-screen layers may be visible together. Each layer gets a one-bit flag, and
 * showing a layer hides the visible layers its rule masks out, pushing that hidden mask onto a
 * stack. Hiding a layer pops the latest mask, re-shows what no still-visible layer's rule covers,
 * and pushes the rest back. Both public methods read live visibility through Layer.isShowing().
 * Layers shown or hidden outside showLayer and hideLayer are therefore never recorded on the
 * stack.
 */
package com.zenrimex.cyvabex.call;

import com.cyvabex.ui.DebugLog;

import java.util.ArrayList;

/**
 * Layers 显示和隐藏管理类
 */
public final class CallLayerManager {
    private static final String TAG = "CallLayerManager";

    /**
     * Registered layers, in constructor order. Every mask test walks this list, so a bit with no
     * registered layer has no effect.
     */
    private ArrayList<Layer> layers = new ArrayList<Layer>();

    // Layers 显示和隐藏逻辑
    // 显示一个 Layer 时，找到它所对应的 Mask，隐藏这个 Mask 中的 Layer
    // 标志位：1 控制面板，2 涂鸦，4 游戏，8 图片分享
    private static final LayerRule[] layerRules = new CallLayerManager.LayerRule[]{
            new LayerRule(1, 14),
            new LayerRule(2, 5),
            new LayerRule(4, 11),
            new LayerRule(8, 5),
    };

    // Layers 当前 show 状态快照栈
    // 每显示一层时，把因此被隐藏的 mask 记入栈中
    // 每隐藏一层时，把之前 mask 中的 layer 重新 show 出来
    private int[] layerStack = new int[10];
    /**
     * Number of live entries in layerStack; entries at or above this index are stale and ignored.
     */
    private int stackDepth = 0;

    // 通话界面 layers
    public CallLayerManager(CallControlPanel controlPanel) {
        addLayer(controlPanel, 1);
    }

    // 带控制面板、图片分享、涂鸦和游戏的 layers
    public CallLayerManager(CallControlPanel2 controlPanel,
                            ImageShareLayer imageShareLayer,
                            DoodleLayer doodleLayer,
                            GameLayer gameLayer) {
        // Registration order only sets iteration order; the flag bit decides where each layer sits
        // in the rules.
        addLayer(controlPanel, 1);
        addLayer(imageShareLayer, 8);
        addLayer(doodleLayer, 2);
        addLayer(gameLayer, 4);
    }

    // 无控制面板的 layers
    public CallLayerManager(GameLayer gameLayer) {
        // Only the game layer is tracked here, so rule bits for the other layers match nothing.
        addLayer(gameLayer, 4);
    }

    /**
     * Overwrites the layer's priority with its flag bit; every mask test below reads priority as
     * that bit.
     */
    private void addLayer(Layer layer, int layerFlag) {
        layer.priority = layerFlag;
        layers.add(layer);
    }

    /**
     * 从栈中查找 layer，返回层数
     */
    private int findInStack(Layer layer) {
        // Searches from the top down, so the most recent mask containing the layer's bit wins; -1
        // means nothing this class hid includes it.
        int target = layer.priority;
        for (int i = stackDepth - 1; i >= 0; i--) {
            if ((layerStack[i] & target) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 显示特定的 layer，并将之前同级的 layer 隐藏
     */
    public final void showLayer(Layer layer) {
        DebugLog.info(TAG, "showLayer.start: " + layer.priority);
        int p = findInStack(layer);
        // Example: with stack [1, 8], showing the flag-8 layer gives p = 1, and depth drops to 1.
        // The entry that recorded hiding it is discarded instead of being restored later.
        if (p >= 0) {
            DebugLog.info(TAG, "showLayer: found in stack: " + layer.priority);
            // 把此层及之后压入的数据都清除掉
            stackDepth = p;
        }
        int origVisible = visibleMask();
        // Only visible layers that the rule masks out are hidden. Example: the control panel (1)
        // is visible and doodle (2) is shown; expandMask(2) is 5 and 1 & 5 is 1, so the panel is
        // hidden and 1 is pushed.
        int toHide = origVisible & expandMask(layer.priority);
        if (toHide != 0) {
            for (Layer l : layers) {
                if ((l.priority & toHide) != 0) {
                    l.hide();
                }
            }
            // Pushed only when something was hidden, so each stack entry pairs with one earlier
            // show.
            pushToStack(toHide);
        }
        layer.show();
        DebugLog.info(TAG, "showLayer.end: " + layer.priority);
    }

    /**
     * 隐藏特定的 layer，并将之前同级的 layer 取消隐藏
     */
    public final void hideLayer(Layer layer) {
        DebugLog.info(TAG, "hideLayer: " + layer.priority);
        // Hiding a layer that is already hidden returns here and leaves the stack untouched.
        if (!layer.isShowing()) {
            return;
        }
        DebugLog.info(TAG, "hideLayer.start: " + layer.priority);
        layer.hide();
        if (stackDepth > 0) {
            // Computed after the layer is hidden, so its own rule no longer keeps anything hidden.
            int orig = expandMask(visibleMask());
            int popped = popFromStack();
            // 仍被当前显示的 layer 遮挡的部分重新入栈，其余的重新显示
            int toKeep = orig & popped;
            // Example: popped is 1 while image share (8) is still visible; expandMask(8) is 5, so
            // toKeep is 1 and goes back on the stack, and toShow is 0. With nothing visible,
            // toKeep is 0 and the panel is shown.
            int toShow = ~toKeep & popped;
            if (toKeep != 0) {
                pushToStack(toKeep);
            }
            for (Layer l : layers) {
                if ((l.priority & toShow) != 0) {
                    l.show();
                }
            }
        }
        DebugLog.info(TAG, "hideLayer.end: " + layer.priority);
    }

    /**
     * OR of the flags of the layers now showing; 0 when none is showing.
     */
    private int visibleMask() {
        int orig = 0;
        for (Layer l : layers) {
            if (l.isShowing()) {
                orig |= l.priority;
            }
        }
        return orig;
    }

    /**
     * ORs the mask of every rule whose flag is among the given bits. With flags 1, 2, 4 and 8: 1
     * hides 14 (2|4|8), 2 and 8 hide 5 (1|4), and 4 hides 11 (1|2|8). For example, expandMask(9)
     * is 14 | 5 = 15.
     */
    private static int expandMask(int mask) {
        int ret = 0;
        for (LayerRule rule : layerRules) {
            if ((rule.flag & mask) != 0) {
                ret |= rule.mask;
            }
        }
        return ret;
    }

    private void pushToStack(int mask) {
        layerStack[stackDepth] = mask;
        stackDepth++;
        DebugLog.info(TAG, "pushToStack: " + stackToString());
    }

    /**
     * Returns 0 when the stack is empty; hideLayer calls it only after checking stackDepth.
     */
    private int popFromStack() {
        int ret = 0;
        if (stackDepth > 0) {
            stackDepth--;
            DebugLog.info(TAG, "popFromStack, pop: " + stackToString());
            ret = layerStack[stackDepth];
        } else {
            DebugLog.info(TAG, "popFromStack, no data");
        }
        return ret;
    }

    /**
     * Debug text of the live entries in hex, for example "stack: [2]: {1,8,}".
     */
    private String stackToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("stack: [").append(stackDepth).append("]: {");
        for (int i = 0; i < stackDepth; i++) {
            sb.append(Integer.toHexString(layerStack[i])).append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    private static final class LayerRule {
        // 需要显示这个 layer 时
        public int flag;
        // 需要隐藏这些 layer
        public int mask;

        public LayerRule(int flag, int mask) {
            this.flag = flag;
            this.mask = mask;
        }
    }
}
