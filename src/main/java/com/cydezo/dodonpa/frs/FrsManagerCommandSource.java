/*
 * Names the clients that stamp FRS manager commands, so each client can pick out its own
 * responses.
 */
package com.cydezo.dodonpa.frs;

/**
 * Identifies FRS manager clients.
 *  
 */
public enum FrsManagerCommandSource
{
    FRS_MANAGER_UI,
    DOMINION_DFU,
    XM_BOOTLOADER_TEST,
    FRS_CONFIGURATOR,
    RICOCHET,
    QA_TEST_PANEL,
    WiCE_PAIR_CONTROL,
    ALGORITHM_PROCESSOR,
    DYNAMIC_CALIBRATION
}
