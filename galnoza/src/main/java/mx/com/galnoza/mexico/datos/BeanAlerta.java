/*
 * Plain holder for one alert: company name, serie, folio and message strings, each with a getter
 * and a setter. ManejadorAlertasTest expects these four values, in this order, as the cells of one
 * HTML table row, with the message in bold.
 */
package mx.com.galnoza.mexico.datos;

/**
 * Una incidencia al emitir un documento, que ManejadorAlertas envía por correo
 * (empresa, serie, folio, mensaje).
 */
public class BeanAlerta {
    private String nombre;
    private String serie;
    private String folio;
    private String mensaje;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
