package dallaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native stand-in (stubs/pdfnative) driven through DallaVexUtil as DJContentView drives it. */
@RunWith(RobolectricTestRunner.class)
public class DallaVexUtilTest {

	@Test
	public void readsPagesRecordsAndUndoesStrokesAndRefusesLicence() throws Exception {
		byte[] pdf = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
				+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
				+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
				+ "4 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 595.5 842]>> endobj\n"
				+ "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes("ISO-8859-1");
		DallaVexUtil core = new DallaVexUtil();
		// Before any document (objID 0), as when the surface never came up, getData gives no bytes.
		assertEquals(0, core.getData(core.objID).length);
		core.openFile(pdf);
		assertEquals(2, core.numPages);
		core.gotoPageNew(0);
		assertEquals(612f, core.pageWidth, 0);
		assertEquals(792f, core.pageHeight, 0);
		core.gotoPageNew(9);
		assertEquals(595.5f, core.pageWidth, 0);
		assertEquals(842f, core.pageHeight, 0);

		core.setPenProp(6, 250);
		core.setAndroidPageInfo(core.objID, 2f, 2f, 0, 100, 1191, 1684);
		core.drawPen(core.objID, 0, 10, 10, 0);
		assertArrayEquals(new int[] {3, 3, 37, 27}, core.drawPen(core.objID, 0, 30, 20, 0));
		core.drawPen(core.objID, 1, 30, 20, 0);
		assertEquals("1 6 250: 5,55 15,60\n", core.copyNodes(core.objID));
		assertEquals(1, core.undo(core.objID));
		assertEquals("", core.copyNodes(core.objID));
		assertEquals(0, core.undo(core.objID));

		assertArrayEquals(pdf, core.getData(core.objID));
		assertNotEquals(1, core.verifyLic("860000000000000", "STR:licence"));
	}
}
