package py.com.personal.asteriscopdv.handlers;

/**
 * Interfaz Funcional para definir f√°cilmente lo que
 * hay que realizar cuando una tarea asincrona arrojo un resultado.
 */
public interface OnCompleteAsyncHandler<T> {
    /**
     * Receives whatever result the asynchronous task produced. No other contract is imposed on the
     * argument.
     */
    void onComplete(T arg);
}
