/*
 * Pairs a background task's result with the MDKException thrown instead, if any.
 */
package com.garrilix.chinarailway.momobiz;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * 异步结果，如果没有异常，exception为null,否则result为null
 */
class AsyncResult<Result> {
    Result result;
    MDKException exception;
}
