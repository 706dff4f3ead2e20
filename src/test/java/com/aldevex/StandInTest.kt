package com.aldevex

import org.junit.After
import org.junit.Before
import standin.StandInServer

/** A test of the app against the stand-in server, which runs for each test as in AppStartTest. */
abstract class StandInTest {
    protected lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()
}
