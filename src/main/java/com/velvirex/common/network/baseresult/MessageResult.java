/*
 * Result that carries just a message string on top of BaseResult.
 */
package com.velvirex.common.network.baseresult;

/**
 * 基础结果类（只具有message）
 *
 */
public class MessageResult extends BaseResult {
    public String message;
}
