package com.renbenix.wdmj.entity;

/**
 * Medical record list of the health record.
 */
public class MedicalRecordList {
}
