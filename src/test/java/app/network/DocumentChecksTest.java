package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boleto lines, CPF/CNPJ check digits and the text masks the payment screens apply. */
@RunWith(RobolectricTestRunner.class)
public class DocumentChecksTest {

    // bank 341, currency 9, due factor 7000, R$ 150,00, free field 1234567890123456789012345;
    // check digits worked out by hand (modulo 10 per field, modulo 11 for the general digit)
    private static final String FICHA_LINE = "34191234546789012345767890123457770000000015000";
    private static final String FICHA_BARCODE = "34197700000000150001234567890123456789012345";
    private static final String CONCESSIONARIA_LINE = "826600000002150000110000202312130000000000000000";
    private static final String CONCESSIONARIA_BARCODE = "82660000000150000110002023121300000000000000";

    @Test
    public void fichaLineBecomesItsBarcode() throws Exception {
        assertEquals(FICHA_BARCODE, BoletoUtils.convertDigitableLineByType(FICHA_LINE, BoletoUtils.BoletoType.FichaCompensacao));
        assertEquals(FICHA_LINE, BoletoUtils.fichaCompensacaoDigits(FICHA_BARCODE));
    }

    @Test
    public void concessionariaLineDropsItsFieldDigits() throws Exception {
        assertEquals(CONCESSIONARIA_BARCODE, BoletoUtils.convertDigitableLine(CONCESSIONARIA_LINE, 2));
        assertEquals(CONCESSIONARIA_LINE, BoletoUtils.addConcessionariaCheckDigits(CONCESSIONARIA_BARCODE));
    }

    @Test
    public void wrongCheckDigitOrLengthIsRefused() {
        String badField = FICHA_LINE.substring(0, 9) + "0" + FICHA_LINE.substring(10);
        String badGeneral = FICHA_LINE.substring(0, 32) + "1" + FICHA_LINE.substring(33);
        assertFalse(BoletoUtils.isValidLine(badField, 1));
        assertFalse(BoletoUtils.isValidLine(badGeneral, 1));
        assertFalse(BoletoUtils.isValidLine(FICHA_LINE.substring(0, 30), 1));
        assertFalse(BoletoUtils.isValidLine(CONCESSIONARIA_LINE.substring(0, 47), 2));
        try {
            BoletoUtils.convertDigitableLine(badField, 1);
            fail("an invalid line must throw");
        } catch (Exception expected) {
            assertEquals("Linha Digitavel Invalida", expected.getMessage());
        }
    }

    @Test
    public void shortFichaLineIsPaddedBeforeTheValue() {
        // a boleto without due factor (0000) may be typed without the zeros before its value
        assertTrue(BoletoUtils.isValidLine("34191234546789012345767890123457815000", 1));
        assertFalse(BoletoUtils.isValidLine("34191234546789012345767890123457815001", 1));
    }

    @Test
    public void cpfAndCnpjCheckDigits() {
        assertTrue(DocumentValidator.isValidCpf("52998224725"));
        assertFalse(DocumentValidator.isValidCpf("52998224726"));
        assertFalse(DocumentValidator.isValidCpf("5299822472"));
        assertTrue(DocumentValidator.isValidCnpj("11222333000181"));
        assertFalse(DocumentValidator.isValidCnpj("11222333000182"));
    }

    @Test
    public void masksForDocumentsAndPhones() {
        assertEquals("529.982.247-25", TextMasks.maskCpf("52998224725"));
        assertEquals("11.222.333/0001-81", TextMasks.maskCnpj("11222333000181"));
        assertEquals("(11)98765-4321", TextMasks.formatPhone("11987654321"));
        assertEquals("(11)3765-4321", TextMasks.formatPhone("1137654321"));
    }
}
