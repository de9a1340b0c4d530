package com.briberia.icontrol.tandberg.alteia.comm;

/**
 * Simulated Alteia port, answering like the IRD3384 simulation.
 */
public class FakeCommPort extends com.briberia.icontrol.ird.protocol.sencore.IRD3384.FakeCommPort
{
}
