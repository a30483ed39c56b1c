package py.com.personal.asteriscopdv.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Fragment that collects contact phone numbers. Each number is entered through a validating dialog
 * and appended to one of four lists, each shown by its own spinner.
 */
public class ActivacionHogarFragment extends Fragment {
    // Widgets
    private Spinner telefonoSpinner, telefono1Spinner, telefono2Spinner, telefono3Spinner;
    // Activity
    private AppCompatActivity activity;
    // Listas
    private List<VerificacionContacto> telefonosList;
    private List<VerificacionContacto> telefonos1List;
    private List<VerificacionContacto> telefonos2List;
    private List<VerificacionContacto> telefonos3List;
    // Valor del tipo Medio Contacto del telefono - Dialog
    private String valorElegidoContacto;
    /**
     * Both false means the dialog is in fixed-line (TELEFONO FIJO) mode. Only the type spinner
     * sets these, and never both true at once.
     */
    private boolean telefonoExtranjero;
    private boolean telefonoCelular;
    // Numeros para Verificar
    private boolean codPaisVal;
    /**
     * Gate for a foreign number. All three must be true before Aceptar accepts it.
     */
    private boolean codAreaVal;
    private boolean nroVal;
    /**
     * validarNro and validarNroCelu hold the result of the last ddn check. The number check reads
     * them, so a number is accepted only if the ddn had already passed when the number was last
     * edited or left.
     */
    private boolean validarNro;
    private boolean allowDdn;
    /**
     * allowDdn and allowNum gate a fixed-line number. The two Celu flags below gate a mobile
     * number the same way.
     */
    private boolean allowNum;
    private boolean validarNroCelu;
    private boolean allowDdnCelu;
    private boolean allowNumCelu;

    /**
     * Shows the dialog for one contact slot. posicion 0 to 3 picks which list and spinner receive
     * the result; any other value stores nothing. The number is stored only when the flags for the
     * chosen phone type are all true.
     */
    private void mostrarDialogoTelefono(int posicion) {
        // Obtenemos las referencias de los elementos
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // No parent root here, because the dialog attaches the view itself through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number, null);
        // Contacto del Cliente
        Spinner spinnerTipoMedio = view.findViewById(R.id.spinner_tipo_medio_contacto);
        List<String> valoresMedioContacto = new ArrayList<>();
        // Slot 0 offers only a mobile number. The other slots offer fixed, foreign and mobile, and
        // the first entry in the list is the one pre-selected.
        if (posicion == 0) {
            valoresMedioContacto.add("TELEFONO CELULAR");
        } else {
            valoresMedioContacto.add("TELEFONO FIJO");
            valoresMedioContacto.add("TELEFONO EXTRANJERO");
            valoresMedioContacto.add("TELEFONO CELULAR");
        }
        spinnerTipoMedio.setAdapter(new MedioContactoAdapter(getActivity(), valoresMedioContacto));
        // Campos referentes a encabezado del N° de Contacto del contacto CONTACTO
        TextView textViewNumeroContacto = view.findViewById(R.id.numcontacto_label_verificacion);
        LinearLayout linearLayoutNumeroContacto = view.findViewById(R.id.linear_contacto1);
        // Campos referentes a Codigo de Pais del N° de Contacto del contacto CONTACTO
        TextView textViewCodigoPaisContacto = view.findViewById(R.id.cod_pais_contacto_label_verificacion);
        EditText editTextCodigoPaisContacto = view.findViewById(R.id.cod_pais_contacto_verificacion);
        ImageView imageViewCodigoPaisContactoAceptado = view.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        ImageView imageViewCodigoPaisContactoRechazado = view.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        // Campos referentes a Codigo de Area del N° de Contacto del contacto CONTACTO
        TextView textViewCodigoAreaContacto = view.findViewById(R.id.cod_area_contacto_label_verificacion);
        EditText editTextCodigoAreaContacto = view.findViewById(R.id.cod_area_contacto_verificacion);
        ImageView imageViewCodigoAreaContactoAceptado = view.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        ImageView imageViewCodigoAreaContactoRechazado = view.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        // Campos referentes al propio Numero del N° de Contacto del contacto CONTACTO
        TextView textViewNumeroPropioContacto = view.findViewById(R.id.numero_contacto_label_verificacion);
        EditText editTextNumeroPropioContacto = view.findViewById(R.id.numero_contacto_verificacion);
        ImageView imageViewNumeroPropioContactoAceptado = view.findViewById(R.id.numero_contacto_aceptado_verificacion);
        ImageView imageViewNumeroPropioContactoRechazado = view.findViewById(R.id.numero_contacto_rechazado_verificacion);
        // Contactos de Contacto del contacto CONTACTO
        EditText editTextDdnContacto = view.findViewById(R.id.ddncontacto_verificacion);
        EditText editTextNumContacto = view.findViewById(R.id.numcontacto_verificacion);
        // Declaramos las bandeja de seteo de valores
        telefonoExtranjero = false;
        telefonoCelular = false;
        // Nro Extranjero
        codPaisVal = false;
        codAreaVal = false;
        nroVal = false;
        // Nro Particular
        validarNro = false;
        allowDdn = false;
        allowNum = false;
        // Nro Celular
        validarNroCelu = false;
        allowDdnCelu = false;
        allowNumCelu = false;
        // Seteamos los eventos para manejar los objetos de la UI del formulario
        spinnerTipoMedio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Obtenemos el nombre del elemento seleccionado
                valorElegidoContacto = valoresMedioContacto.get(position);
                if (valorElegidoContacto.equalsIgnoreCase("TELEFONO FIJO")) {
                    textViewNumeroContacto.setVisibility(View.VISIBLE);
                    linearLayoutNumeroContacto.setVisibility(View.VISIBLE);
                    textViewCodigoPaisContacto.setVisibility(View.GONE);
                    textViewCodigoAreaContacto.setVisibility(View.GONE);
                    textViewNumeroPropioContacto.setVisibility(View.GONE);
                    editTextCodigoPaisContacto.setVisibility(View.GONE);
                    editTextCodigoAreaContacto.setVisibility(View.GONE);
                    editTextNumeroPropioContacto.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoAceptado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoRechazado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoRechazado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoRechazado.setVisibility(View.GONE);

                    // Clearing fires the text watchers with empty text. That shows the "Debe
                    // Ingresar" errors and drops the ddn and number flags again, so switching type
                    // forces re-entry.
                    editTextDdnContacto.getText().clear();
                    editTextNumContacto.getText().clear();

                    telefonoExtranjero = false;
                    telefonoCelular = false;

                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;

                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;
                } else if (valorElegidoContacto.equalsIgnoreCase("TELEFONO CELULAR")) {
                    textViewNumeroContacto.setVisibility(View.VISIBLE);
                    linearLayoutNumeroContacto.setVisibility(View.VISIBLE);
                    textViewCodigoPaisContacto.setVisibility(View.GONE);
                    textViewCodigoAreaContacto.setVisibility(View.GONE);
                    textViewNumeroPropioContacto.setVisibility(View.GONE);
                    editTextCodigoPaisContacto.setVisibility(View.GONE);
                    editTextCodigoAreaContacto.setVisibility(View.GONE);
                    editTextNumeroPropioContacto.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoAceptado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoRechazado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoRechazado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoRechazado.setVisibility(View.GONE);

                    editTextDdnContacto.getText().clear();
                    editTextNumContacto.getText().clear();

                    telefonoExtranjero = false;
                    telefonoCelular = true;

                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;
                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;
                } else {
                    // Foreign mode does not clear the country, area or number fields or their
                    // flags. Values typed before switching away and back keep their earlier
                    // validity.
                    textViewNumeroContacto.setVisibility(View.GONE);
                    linearLayoutNumeroContacto.setVisibility(View.GONE);
                    textViewCodigoPaisContacto.setVisibility(View.VISIBLE);
                    textViewCodigoAreaContacto.setVisibility(View.VISIBLE);
                    textViewNumeroPropioContacto.setVisibility(View.VISIBLE);
                    editTextCodigoPaisContacto.setVisibility(View.VISIBLE);
                    editTextCodigoAreaContacto.setVisibility(View.VISIBLE);
                    editTextNumeroPropioContacto.setVisibility(View.VISIBLE);
                    telefonoExtranjero = true;
                    telefonoCelular = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editTextCodigoPaisContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextCodigoPaisContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // A leading 0 empties the whole field, not just the digit. The clear re-enters
                    // this watcher with empty text, which marks the code invalid.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextCodigoPaisContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiPais(postal)) {
                            editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                            codPaisVal = false;
                        } else {
                            editTextCodigoPaisContacto.setError(null);
                            codPaisVal = true;
                        }
                    }
                } else {
                    editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // onTextChanged never fires for a field the user leaves without typing. Checking on focus
        // loss flags an empty code as invalid too.
        editTextCodigoPaisContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextCodigoPaisContacto.getText().toString();
                if (!postal.isEmpty() && isValidCodiPais(postal)) {
                    editTextCodigoPaisContacto.setError(null);
                    codPaisVal = true;
                } else {
                    editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }
        });
        editTextCodigoAreaContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextCodigoAreaContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // Same leading-zero rule as the country code. Clearing re-enters the watcher
                    // and sets codAreaVal to false.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextCodigoAreaContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiArea(postal)) {
                            editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                            codAreaVal = false;
                        } else {
                            editTextCodigoAreaContacto.setError(null);
                            codAreaVal = true;
                        }
                    }
                } else {
                    editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextCodigoAreaContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextCodigoAreaContacto.getText().toString();
                if (!postal.isEmpty() && isValidCodiArea(postal)) {
                    editTextCodigoAreaContacto.setError(null);
                    codAreaVal = true;
                } else {
                    editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }
        });
        editTextNumeroPropioContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number itself has no leading-zero rule; only isValidNum decides.
                String postal = editTextNumeroPropioContacto.getText().toString();
                if (!postal.isEmpty()) {
                    if (!isValidNum(postal)) {
                        editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;
                    } else {
                        editTextNumeroPropioContacto.setError(null);
                        nroVal = true;
                    }
                } else {
                    editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Re-checks when focus leaves, so an untouched empty field still shows the error.
        editTextNumeroPropioContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextNumeroPropioContacto.getText().toString();
                if (!postal.isEmpty() && isValidNum(postal)) {
                    editTextNumeroPropioContacto.setError(null);
                    nroVal = true;
                } else {
                    editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }
        });
        editTextDdnContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextDdnContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // A leading 0 clears the field and re-enters this watcher with empty text.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextDdnContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    }
                    // In fixed mode a ddn is rejected if it looks like a mobile prefix. Any other
                    // non-empty value passes.
                    if (!telefonoCelular) {
                        // matches() must cover the whole string, so this accepts exactly three
                        // digits: 9, then 6 to 9, then 1 to 9. For example "981" matches, while
                        // "98", "951" and "9810" do not.
                        if (postal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    } else {
                        // In mobile mode the ddn must be that three-digit mobile pattern.
                        if (!postal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;
                        } else if (telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }
                } else {
                    // Only the flags for the current mode are dropped; the other mode's flags are
                    // left as they were.
                    editTextDdnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same rules as the text watcher, applied when focus leaves so an empty, untouched ddn is
        // flagged.
        editTextDdnContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextDdnContacto.getText().toString();
                if (postal.isEmpty()) {
                    editTextDdnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                } else {
                    if (!telefonoCelular) {
                        if (postal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    } else {
                        if (!postal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;
                        } else if (telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }
                }
            }
        });
        editTextNumContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextNumContacto.getText().toString();
                if (!postal.isEmpty()) {
                    if (!telefonoCelular) {
                        // Fixed line: the ddn must already have passed and the number must have at
                        // least 5 characters. For example ddn "21" with "12345" passes, and "1234"
                        // fails.
                        if (validarNro && postal.length() >= 5) {
                            editTextNumContacto.setError(null);
                            allowNum = true;
                        } else {
                            editTextNumContacto.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        }
                    } else {
                        // Mobile: the ddn must already have passed and the number must be exactly
                        // 6 characters. For example "981" with "123456" passes, while "12345" and
                        // "1234567" fail.
                        if (validarNroCelu && postal.length() == 6) {
                            editTextNumContacto.setError(null);
                            allowNumCelu = true;
                        } else {
                            editTextNumContacto.setError("Debe Ingresar un número valido");
                            if (telefonoCelular) {
                                allowNumCelu = false;
                            } else {
                                allowNum = false;
                            }
                        }
                    }
                } else {
                    editTextNumContacto.setError("Debe Ingresar un número valido");
                    if (telefonoCelular) {
                        allowNumCelu = false;
                    } else {
                        allowNum = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextNumContacto.setOnFocusChangeListener((v, hasFocus) -> {
            // The text is read on every focus change, but the checks run only when focus leaves.
            String postal = editTextNumContacto.getText().toString();
            if (!hasFocus) {
                if (!telefonoCelular) {
                    if (validarNro && postal.length() >= 5) {
                        editTextNumContacto.setError(null);
                        allowNum = true;
                    } else {
                        editTextNumContacto.setError("Debe Ingresar un número valido");
                        allowNum = false;
                    }
                } else {
                    if (validarNroCelu && postal.length() == 6) {
                        editTextNumContacto.setError(null);
                        allowNumCelu = true;
                    } else {
                        editTextNumContacto.setError("Debe Ingresar un número valido");
                        if (telefonoCelular) {
                            allowNumCelu = false;
                        } else {
                            allowNum = false;
                        }
                    }
                }
            }
        });

        // Seteamos la vista/layout con el AlertDialog.Builder
        builder.setView(view);
        // Crear un boton y ponerle texto
        builder.setPositiveButton("Aceptar", (dialog, id) -> {

        });
        builder.setNegativeButton("Cancelar", (dialog, id) -> {

        });

        // Creamos el objeto AlertDialog
        AlertDialog dialog = builder.create();

        // The click handlers are replaced once the dialog is shown, because getButton returns the
        // buttons only after that point. The replacement also stops the default auto-dismiss, so
        // the dialog stays open while the input is invalid.
        dialog.setOnShowListener(dialogInterface -> {

            // Capturamos el boton apenas se crea
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Configuramos el listener (escuchador) para el boton positivo
            positiveButton.setOnClickListener(v -> {

                // Validamos el formulario, dependiendo el tipo de telefono ingresado
                if (telefonoExtranjero) {
                    // Foreign numbers are checked only by the country, area and number flags; the
                    // ddn and number fields are hidden in this mode.
                    if (codPaisVal && codAreaVal && nroVal) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOEXTRANJERO");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        caVerificacionContacto.setCodigoPais(editTextCodigoPaisContacto.getText().toString());
                        caVerificacionContacto.setCodigoArea(editTextCodigoAreaContacto.getText().toString());
                        // The ddn for a foreign number is country code followed by area code as
                        // text. For example "54" and "11" give "5411".
                        caVerificacionContacto.setDdn(editTextCodigoPaisContacto.getText().toString() + editTextCodigoAreaContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumeroPropioContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        // The new entry is appended last, so size - 1 selects the entry just added
                        // in that slot's spinner.
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // The dialog closes only after a valid entry is stored. An invalid entry
                        // shows a toast and leaves the dialog open for correction.
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                } else if (telefonoCelular) {
                    // Mobile entries keep only ddn and number; country and area are not set on
                    // this object.
                    if (allowDdnCelu && allowNumCelu) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOCELULAR");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        caVerificacionContacto.setDdn(editTextDdnContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // Closes only on success, as in the foreign branch.
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                } else {
                    // Both telefonoExtranjero and telefonoCelular are false, so this is the
                    // fixed-line case.
                    if (allowDdn && allowNum) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOFIJO");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        // Fixed-line entries store empty country and area codes explicitly, unlike
                        // mobile entries.
                        caVerificacionContacto.setCodigoPais("");
                        caVerificacionContacto.setCodigoArea("");
                        caVerificacionContacto.setDdn(editTextDdnContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // Cerrar el dialogo
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                }
            });
            // Replaced along with the positive button; it only closes the dialog and stores
            // nothing.
            negativeButton.setOnClickListener(v -> {
                // Cerrar el dialogo
                dialog.dismiss();
            });
        });
        // The show listener above runs from here, so the buttons are wired only after this call.
        dialog.show();
    }
}
