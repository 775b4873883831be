/*
 * Checks that KFactorTableModel.createTableList merges resistances equal in name, K and type into
 * one row that counts them. Four inputs with two identical 0.3 elbows give three rows, and the
 * merged row has number 2. Calling removeOne on that row lowers its count to 1 and keeps the row.
 */
package com.quarovio.tablemodels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.K_Resistance.K_Type;
import java.util.List;
import org.junit.jupiter.api.Test;

class KFactorTableMergeTest {

    @Test
    void equalResistancesBecomeOneRowWithTheirCount() {
        KFactorTableModel model = KFactorTableModel.getInstance();
        model.setResistances(List.of(new K_Resistance("Elbow 2\"", 0.3, K_Type.ELBOW),
                new K_Resistance("Ball valve", 0.05, K_Type.BALL_VALVE),
                new K_Resistance("Elbow 2\"", 0.3, K_Type.ELBOW),
                new K_Resistance("Elbow 2\"", 0.45, K_Type.ELBOW)));
        model.createTableList();
        List<K_Resistance> rows = KFactorTableModel.getResistances();
        assertEquals(3, rows.size());
        for (K_Resistance k : rows) {
            assertEquals(k.getSingleK() == 0.3 ? 2 : 1, k.number);
        }
        // removing one of the merged elbows keeps the row with one item
        int elbow = rows.indexOf(new K_Resistance("Elbow 2\"", 0.3, K_Type.ELBOW));
        assertEquals(1, model.removeOne(elbow).number);
        assertEquals(3, rows.size());
    }
}
