package com.seldevik.jhix;

/**
 * Assinatura da Atividade (extras CD_EMPRESA e CD_ATIVIDADE): o doc tipo "R" de classe "0" e
 * indicador "0" que frag_ativ_edit_0_header confere antes de finalizar.
 */
public class act_ativi_rubrica extends act_ativi_rubrica_generic {
}
