package app.session;

import static org.junit.Assert.assertEquals;

import app.model2.Endereco;
import app.model2.UserRegistration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A registered address replaces the session's one with each field in its place. */
@RunWith(RobolectricTestRunner.class)
public class AddressUpdateTest {

    @Test
    public void theRegisteredAddressKeepsEachFieldInItsPlace() throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza"))));

        SessionManager.atualizarDadosCadastro("20040020", "Rua da Assembleia", "Centro", 10, "Sala 2", "Rio de Janeiro", 3304557, "RJ");

        Endereco endereco = SessionManager.getCadastroUsuario().getAddress();
        assertEquals("20040020", endereco.getCep());
        assertEquals("RJ", endereco.getUf());
        assertEquals("Rio de Janeiro", endereco.getMunicipio());
        assertEquals(3304557, endereco.getMunicipioId());
        assertEquals("Centro", endereco.getBairro());
        assertEquals("Rua da Assembleia", endereco.getLogradouro());
        assertEquals(10, endereco.getNumero());
        assertEquals("Sala 2", endereco.getComplemento());
    }
}
