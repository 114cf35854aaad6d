package com.zy.base_module.model;

/**
 * Trace of one splash request for the status report: the steps it went through, in order, and
 * counters of bidding/SSP requests and shows.
 */
public class ReportScreenEventStatus {

    public String sequence = "";
    public int biShow;
    public int biReqSuc;
    public int sspShow;
    public int sspReqSuc;
}
