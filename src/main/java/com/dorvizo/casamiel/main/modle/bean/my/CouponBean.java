/*
 * Holds one coupon record: card number, ticket id, dates kept as strings, the amount je, state,
 * type and a list of PragenBean entries. Its custom equals compares most fields and treats the
 * pragen lists as unordered collections. getTicketname is the only getter that replaces null,
 * returning an empty string.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CouponBean implements Serializable {

    private int productid;
    private String cardno;
    private String enddate;
    private double je;
    private String makedate;
    private String source;
    private String startdate;
    private int state;
    private int ticketid;
    private String ticketname;
    private String tickettype;
    private List<PragenBean> pragen;

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public double getJe() {
        return je;
    }

    public void setJe(double je) {
        this.je = je;
    }

    public String getMakedate() {
        return makedate;
    }

    public void setMakedate(String makedate) {
        this.makedate = makedate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTicketid() {
        return ticketid;
    }

    public void setTicketid(int ticketid) {
        this.ticketid = ticketid;
    }

    /**
     * Returns "" instead of null so callers can display or concatenate the name directly; the
     * field itself may still hold null.
     */
    public String getTicketname() {
        return ticketname == null ? "" : ticketname;
    }

    public void setTicketname(String ticketname) {
        this.ticketname = ticketname;
    }

    public String getTickettype() {
        return tickettype;
    }

    public void setTickettype(String tickettype) {
        this.tickettype = tickettype;
    }

    public List<PragenBean> getPragen() {
        return pragen;
    }

    public void setPragen(List<PragenBean> pragen) {
        this.pragen = pragen;
    }

    /**
     * Two coupons are equal when cardno, enddate, je, makedate, source, startdate, state, ticketid
     * and tickettype all match; productid and ticketname are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // This identity check comes after the null and class checks, so it only shortcuts objects
        // of the same class.
        if (this == obj)
            return true;
        boolean result = false;
        final CouponBean other = (CouponBean) obj;
        // TextUtils.equals counts two nulls as equal, so coupons missing the same string fields
        // still match. je is compared with ==, so the amounts must be exactly the same double
        // value.
        boolean isCouponBeanEqual = TextUtils.equals(this.cardno, other.getCardno()) && TextUtils.equals(this.enddate, other.getEnddate()) &&
                this.je == other.getJe() && TextUtils.equals(this.makedate, other.getMakedate()) && TextUtils.equals(this.source, other.getSource())
                && TextUtils.equals(this.startdate, other.getStartdate()) && this.state == other.getState() && this.ticketid == other.getTicketid()
                && TextUtils.equals(this.tickettype, other.getTickettype());
        // The two lists must be both null or both non-null; if only one is null, result stays
        // false. Mutual containsAll, which relies on PragenBean's equals, ignores order and repeat
        // counts, so [a, a, b] and [b, a] count as equal.
        if (this.pragen == null && other.getPragen() == null) {
            result = isCouponBeanEqual;
        } else if (this.pragen != null && other.getPragen() != null) {
            result = isCouponBeanEqual && this.pragen.containsAll(other.getPragen()) && other.getPragen().containsAll(this.pragen);
        }
        return result;
    }
}
