package com.daltafen.library.cscexport;


public class TransferEmployeeToBank {
}
