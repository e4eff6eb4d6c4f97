/*
 * Holds a store name with its score as a double, set and read through plain accessors with no
 * checks.
 */
package com.tg.chainstore.entity;

/**
 * A store's score in an appraisal report.
 */
public class AppraisalReport {
    private String orgnName;
    private double score;

    public String getOrgnName() {
        return orgnName;
    }

    public double getScore() {
        return score;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
