package com.raltalia.xiaoyi

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared pool with at most six tasks running at once. Extra tasks wait in its queue.
 */
var threadPool: ExecutorService = Executors.newFixedThreadPool(6)
