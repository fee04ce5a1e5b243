package com.telredor.novosibirsk.domain.executor

import io.reactivex.Scheduler

/**
 * A thread a use case runs on: before execution the work is subscribed on one, after execution
 * the result is observed on another.
 */
class ExecutionThread(val scheduler: Scheduler)
