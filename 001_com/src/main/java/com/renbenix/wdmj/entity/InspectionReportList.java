package com.renbenix.wdmj.entity;

/**
 * Inspection report list of the health record.
 */
public class InspectionReportList {
}
