package com.renbenix.wdmj.entity;

/**
 * Drug list of the health record.
 */
public class DrugList {
}
