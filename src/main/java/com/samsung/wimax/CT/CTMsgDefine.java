/*
 * Declares int constants for a packet exchange: packet codes, command numbers, group ids, and
 * message ids whose meaning depends on the group. The same number therefore recurs in different
 * groups; for example, 0 is diversity in the RF group, FA index 0 in the MAC group and MAC version
 * in system info. The interface is package-private and has no methods, so classes in this package
 * read the values directly or by implementing it.
 */
package com.samsung.wimax.CT;

/**
 * This interface is for define value
 */
interface CTMsgDefine {
	
	/**
	 * Counts the group ids 0 to 3 declared below.
	 */
	public static final int NUM_OF_CT_G_ID = 4;

	public static final int CT_CODE_CT_READ = 0;
	public static final int CT_CODE_CT_DATA = 1;
	public static final int CT_CODE_CT_WRITE = 2;
	public static final int CT_CODE_CT_ACK = 3;
	public static final int CT_CODE_CT_CMD = 4;
	public static final int CT_CODE_CT_CNF = 5;
	public static final int CT_CODE_CT_RESERVED = 6;
	/**
	 * One past the highest code, 6, so valid codes run from 0 to 6.
	 */
	public static final int CT_CODE_NUM_OF_CT_CODE = 7;

	public static final int CT_CMD_NVRAM_UPDATE = 0;
	public static final int CT_CMD_LOAD_DEFAULT = 1;
	public static final int CT_CMD_ODB_LOAD_DEFAULT = 9;

	public static final int CT_GID_SYS_CFG = 0;
	public static final int CT_GID_MAC_CFG = 1;
	public static final int CT_GID_RF_CFG = 2;
	public static final int CT_GID_SYS_INFO = 3;
	/* ----------------- RF CONFIG ------------------------*/
	public static final int CT_RF_CONFIG_DIVERSITY_ON = 0;
	
	/* ----------------- MAC CONFIG ------------------------*/
	public static final int CT_MAC_CONFIG_FA_IDX_0 = 0;
	public static final int CT_MAC_CONFIG_FA_IDX_1 = 1;
	public static final int CT_MAC_CONFIG_FA_IDX_2 = 2;

	public static final int CT_MAC_CONFIG_IDLE_TIMER = 10;
	public static final int CT_MAC_CONFIG_PWRCTRL_ON = 12;
	public static final int CT_MAC_CONFIG_TX_POWER = 14;

	public static final int CT_MAC_CONFIG_AUTH_POLICY_SPT = 7;
	public static final int CT_MAC_CONFIG_ARQ_SPT = 29;
	public static final int CT_MAC_CONFIG_SLEEP_IDLE_TRANS = 30;

	public static final int CT_MAC_CONFIG_MIMO_SPT = 59;
	public static final int CT_MAC_CONFIG_WIDE_SCAN_ON_OFF = 116;

	// best fa option
	public static final int CT_MAC_CONFIG_BEST_FA_NUM = 97;
	/**
	 * Best FA entries are three ids apart, with frequencies at 98, 101 and 104 and bandwidths at
	 * 99, 102 and 105.
	 */
	public static final int CT_MAC_CONFIG_BEST_FA_FREQ_0 = 98;		// frequency 
	public static final int CT_MAC_CONFIG_BEST_FA_BW_0 = 99;		// bw

	public static final int CT_MAC_CONFIG_BEST_FA_FREQ_1 = 101;
	public static final int CT_MAC_CONFIG_BEST_FA_BW_1 = 102;

	public static final int CT_MAC_CONFIG_BEST_FA_FREQ_2 = 104;
	public static final int CT_MAC_CONFIG_BEST_FA_BW_2 = 105;

	/**
	 * Bandwidth ids step by two and pair with FA indexes 0 to 2.
	 */
	public static final int CT_MAC_CONFIG_FA_IDX_BW_0 = 118;
	public static final int CT_MAC_CONFIG_FA_IDX_BW_1 = 120;
	public static final int CT_MAC_CONFIG_FA_IDX_BW_2 = 122;

	/* ----------- SYSTEM INFO ---------------------*/
	public static final int CT_SYS_INFO_MAC_VER = 0;
	public static final int CT_SYS_INFO_MAC_ADDR = 1;
	public static final int CT_SYS_INFO_SVP_INFO = 2;
	public static final int CT_SYS_INFO_CHIP_TYPE = 4;
	public static final int CT_SYS_INFO_MAC_DATE = 5;
}
