/*
 * Plain holder for one receptor row's formato, dominio, addenda and prefijo strings, each filled
 * by a setter; only formato and addenda have getters, so only those two can be read back.
 */
package mx.com.galnoza.mexico;

/**
 * Datos de la tabla receptores que deciden las addendas de un cliente.
 */
public class BeanReceptor {
    private String formato;
    private String dominio;
    private String addenda;
    private String prefijo;

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public void setDominio(String dominio) {
        this.dominio = dominio;
    }

    public String getAddenda() {
        return addenda;
    }

    public void setAddenda(String addenda) {
        this.addenda = addenda;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }
}
