package com.zalvovan.N2.ZalvovanS;

/**
 * class NMUIViewInfo
 * @brief View state and type sent with view callbacks.
 */
class NMUIViewInfo {
    /// state info
    public int state;

    /// type
    public int type;

    /**
     * Constructor of the NMUIViewInfo class
     */
    NMUIViewInfo() {
        // The field names state and type become the JSON keys written by NMUIView.toJson.
        this.state = 0;
        this.type = 0;
    }
}
