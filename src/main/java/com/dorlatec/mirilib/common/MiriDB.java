/*
 * Declares the store's operations in two groups: entries keyed by activation code, and journal
 * entries keyed by bin value, with journal lists and bulk deletes also taking an activation code.
 */
package com.dorlatec.mirilib.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The data store of stored entries and their payment journal. Common.DB_CLASS names the
 * implementation, which needs a public constructor taking a Context.
 */
public interface MiriDB {

    void addRecord(MiriVO miriVo);

    MiriVO getRecordByActivationCode(String activationCode);

    List<MiriVO> getAllRecords();

    /**
     * Takes the code the record is stored under separately from the MiriVO, whose own
     * activationCode may differ.
     */
    int updateRecordByActivationCode(String oldActivationCode, MiriVO miriVo);

    int getrecordsCount();

    void deleteRecord(String activationcode);

    void deleteAllRecords();

    void updateSeedData(String oldactivationcode, String activationcode, String seeddata, int seedCount, String expirydate, String simKey);

    int updateRecordByBinValue(String binvalueold, MiriJournalVO miriJournalVO);

    int updateRecordByBinValue(String binvalueold, String binvaluenew, MiriJournalVO miriJournalVO);

    void addJournalRecord(MiriJournalVO miriJournalVO);

    MiriJournalVO getRecordByBinValue(String binvalue);

    ArrayList<MiriJournalVO> getAllJournalRecords(String activationcode);

    void deleteJournalRecord(String binvalue);

    void deleteJournalRecordByActivationCode(String activationcode);
}
