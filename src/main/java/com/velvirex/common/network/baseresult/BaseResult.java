package com.velvirex.common.network.baseresult;

/**
 * 基类Result
 * 
 */
public class BaseResult {
}
