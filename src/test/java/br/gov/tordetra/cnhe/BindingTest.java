package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import br.gov.tordetra.cnhe.binding.AbstractInfracaoBinding;
import br.gov.tordetra.cnhe.entities.Infracao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    @Test
    public void infractionRowIsBoundThroughDataBindingUtil() {
        AbstractInfracaoBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), R.layout.infracao_item, null, false);
        binding.setVariable(BR.item, new Infracao("ABC1D23", "12345678901", null, null, "DETRAN", "A1", "7455", null,
                "Excesso de velocidade", "2024-03-05", "10:30", "Rodovia", "R1", "130,16", null, "SP", "SAO PAULO", null));
        binding.executePendingBindings();

        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertTrue(texts(binding.getRoot()).contains("ABC1D23"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
