/*
 * Holds a single int code type, which is 0 until set; the class gives its values no meaning.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class QRCodeType implements Serializable{

    private int codeType;

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }
}
