package com.bellaro.axf.framework.model;

/**
 *    model的父类
 *    
 */
public class BasicModel {
}
