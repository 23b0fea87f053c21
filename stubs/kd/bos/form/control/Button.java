// Stand-in for the platform's button: its click reaches the plug-in once a listener is added.
package kd.bos.form.control;

import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Button extends Control {

    public Button(String key, FormView view) {
        super(key, view);
    }

    public void addClickListener(AbstractFormPlugin listener) {
        view.listen(getKey());
    }
}
