package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.gov.tordetra.cnhe.wallet.doc.DocumentKind;
import br.gov.tordetra.denatran.carteiradigital.wallet.Wallet;
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletManager;
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class WalletTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void documentIsReadBackOnlyWithTheSamePin() throws Exception {
        String path = new File(folder.getRoot(), "cnhDigital").getPath();
        WalletManager manager = WalletManager.getInstance();
        Wallet wallet = manager.open(path, "1234");
        DocumentKind document = new DocumentKind();
        document.addItem(3, "{\"nome\":\"ANA\"}".getBytes("UTF-8"));
        wallet.addDocument(document);
        manager.close(wallet, path, "1234");

        Wallet reopened = manager.open(path, "1234");
        assertArrayEquals("{\"nome\":\"ANA\"}".getBytes("UTF-8"),
                reopened.getDocument(DocumentKind.class.getCanonicalName()).getItem(3));

        for (String wrong : new String[] {"4321", "0000", "9999"}) {
            try {
                manager.open(path, wrong);
                fail("opened with PIN " + wrong);
            } catch (Exception expected) {
                assertEquals(WalletException.class, expected.getClass());
            }
        }
    }
}
