package com.briberia.icontrol.ird.protocol.terayon.CP7585;

/**
 * Simulated CP7585 port, answering like the IRD3384 simulation.
 */
public class FakeCommPort extends com.briberia.icontrol.ird.protocol.sencore.IRD3384.FakeCommPort
{
}
