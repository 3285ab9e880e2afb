package com.daltafen.library.cscexport;

/** Names the log4j logger of the exports ExportSwipeCard and ExportTAData. */
public class TransferEmployeeToBank {
}
