package com.dorvizo.casamiel.main.modle.event;

public class WaiMaiFreightRuleEvent {
}
