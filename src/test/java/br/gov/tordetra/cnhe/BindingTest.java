package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.texts;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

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
}
