/*
 * Read-only freight settings: a freeMoney amount, a tips string and a list of FreightRuleListBean
 * ranges, each giving minMoney, maxMoney and freightMoney.
 */
package com.dorvizo.casamiel.main.modle.bean.takeout;

import java.io.Serializable;
import java.util.List;

public class WaiMaiFreightRuleBean implements Serializable {
    private double freeMoney;
    private String freightTips;
    private List<FreightRuleListBean> freightRuleList;

    public double getFreeMoney() {
        return freeMoney;
    }

    public String getFreightTips() {
        return freightTips;
    }

    public List<FreightRuleListBean> getFreightRuleList() {
        return freightRuleList;
    }

    /**
     * Only the bounds are stored; nothing here says whether ranges overlap or whether maxMoney is
     * inclusive, so code choosing a rule must settle that itself.
     */
    public static class FreightRuleListBean implements Serializable {
        private double minMoney;
        private double maxMoney;
        private double freightMoney;

        public double getMinMoney() {
            return minMoney;
        }

        public double getMaxMoney() {
            return maxMoney;
        }

        public double getFreightMoney() {
            return freightMoney;
        }
    }
}
