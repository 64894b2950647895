/*
 * Holds the codes for one consumption as a serializable holder: card number, consume code, phone
 * number, QR and barcode image URLs and an openid. Every getter returns its field as stored, null
 * until set, and nothing here checks or derives values.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class ConsumeCodeBean implements Serializable {
    /**
     * Barcode and QR URLs are independent strings; setting one does not fill the other.
     */
    private String barcodeurl;
    private String cardno;
    private String consumecode;
    private String phoneno;
    private String qrcodeurl;
    private String wxopenid;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getWxopenid() {
        return wxopenid;
    }

    public void setWxopenid(String wxopenid) {
        this.wxopenid = wxopenid;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getConsumecode() {
        return consumecode;
    }

    public void setConsumecode(String consumecode) {
        this.consumecode = consumecode;
    }

    public String getQrcodeurl() {
        return qrcodeurl;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    public String getBarcodeurl() {
        return barcodeurl;
    }

    public void setBarcodeurl(String barcodeurl) {
        this.barcodeurl = barcodeurl;
    }
}
